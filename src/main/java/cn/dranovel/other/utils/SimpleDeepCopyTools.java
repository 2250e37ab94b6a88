/*
 * Makes a deep copy of a Serializable object by writing its whole object graph with Java
 * serialization into an in-memory byte array and reading that array back as a new graph.
 */
package cn.dranovel.other.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 实现原理: 先把对象转换成Byte数组, 然后再读出来.<br><br>
 *
 * 注意: 这个深拷贝对于父类为final, 静态, 瞬态修饰的一般都不能进行深拷贝.<br>
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class SimpleDeepCopyTools {

    private SimpleDeepCopyTools() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * T 必须得是实现 Serializable 接口
     */
    public static <T extends Serializable> T deepCopy(T obj) {
        // A null argument is returned as null without opening any stream.
        if (obj == null) {
            return null;
        }
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            // 序列化
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(byteOut);
            oos.writeObject(obj);

            // 反序列化
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ois = new ObjectInputStream(byteIn);
            // The unchecked cast holds because the bytes were just written from an object of type
            // T.
            return (T) ois.readObject();
        } catch (Exception ignored) {

        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when serialization or deserialization threw, for example on a
        // non-serializable field, since that exception is swallowed above.
        return null;
    }

}
