/*
 * Gives every upload-listener callback an empty body, so a subclass overrides only the begin, end,
 * progress, success or failure events it needs and ignores the rest.
 */
package cn.dranovel.simple_network_engine.core.domain_and_net.file;

import cn.dranovel.simple_network_engine.other.ErrorBean;

public abstract class AbstractUploadFileAsyncHttpResponseListener implements IUploadFileAsyncHttpResponseListener{
    @Override
    public void onBegin() {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public void onProgress(float progressRate) {

    }

    @Override
    public void onSuccess(UploadFileInfoFromServer uploadFileInfoFromServer) {

    }

    @Override
    public void onFailure(ErrorBean errorResult) {

    }
}
