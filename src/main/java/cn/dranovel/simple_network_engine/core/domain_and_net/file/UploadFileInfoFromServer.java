/*
 * Holds the list of strings an upload response yields; the list is created lazily so callers
 * always get a non-null list, and add skips nulls and appends through that same lazy getter.
 */
package cn.dranovel.simple_network_engine.core.domain_and_net.file;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应接口返回的数据实体.
 * 这个是简单类的实现. 实际上接口返回的数据结构各式各样. 这个只是一个简单类.
 * 在实际项目中, 继承 AbstractUploadFileDataSetAbstractLayerNetRequestBean 后, 这个类多半是需要
 *  你自己进行转换的.不一定直接使用这个类的属性名的.
 *
 * 举例:
 * 服务器返回数据包括状态码等信息, 日志什么的. 只有其中一个字段表示的是图片上传后的服务器地址. 那么你就单独建立一个类, 此Model只定义需要的那个字段.
 */

public class UploadFileInfoFromServer {
    public UploadFileInfoFromServer(List<String> resultData) {
        this.resultData = resultData;
    }

    /**
     * 返回的图片地址,是一个集合.
     */
    private List<String> resultData;

    /**
     * Replaces a null list, whether passed to the constructor or never set, with an empty
     * ArrayList and stores it, so later add calls write into the stored list.
     */
    public List<String> getResultData() {
        if(resultData == null){
            resultData = new ArrayList<>();
        }
        return resultData;
    }

    public void add(String s) {
        if(s == null){
            return;
        }
        getResultData().add(s);
    }

    @Override
    public String toString() {
        return "UploadFileInfoFromServer{" +
                "resultData=" + resultData +
                '}';
    }
}
