package cn.dranovel.other.cache;

/**
 * Cache of the responds of one request bean class; Cache finds it by the bean's class name.
 */
public interface ICacheHelper<CacheRequestBean, CacheRespondBean> {
    void initiate(Class<CacheRespondBean> naCacheRespondBeanClass);

    void setCacheFromLocal(CacheRequestBean naCacheRequestBean, CacheRespondBean naCacheRespondBean);

    void setCacheFromNet(CacheRequestBean naCacheRequestBean, CacheRespondBean naCacheRespondBean, Object naNetRespondBean);

    CacheRespondBean getCache(CacheRequestBean naCacheRequestBean);

    boolean isHasCache(CacheRequestBean naCacheRequestBean);

    void clearCache(CacheRequestBean naCacheRequestBean);

    void clearAllCache();

    void saveCacheToDisk();
}
