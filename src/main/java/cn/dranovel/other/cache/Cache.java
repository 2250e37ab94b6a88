/*
 * Gives each request-bean class one lazily created ICacheHelper and forwards the get, set, check,
 * clear and save calls to it. The helper is found by reflection from the request bean's class
 * name. When the name fails the convention or a class is missing, a do-nothing nil helper is
 * returned instead. Helpers are created once and kept for the life of the singleton.
 * removeAllCache and saveAllCacheToDisk apply to every helper created so far, and removeAllCache
 * skips any class registered with registerIgnoreCacheForRemoveAllCache.
 */
package cn.dranovel.other.cache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum Cache {
    getInstance;
    /**
     * Helpers created so far, keyed by request bean class and filled by
     * findCacheHelperByCacheRequestBeanClass.
     */
    private final Map<Class, ICacheHelper> lazyLoadCacheHelper = new ConcurrentHashMap<>();
    /**
     * Returned for any class whose helper cannot be resolved: it stores nothing, getCache gives
     * null and isHasCache gives false.
     */
    private final ICacheHelper safeNilObject;
    /**
     * Request bean classes whose helpers removeAllCache leaves untouched.
     */
    private final Set<Class> ignoreCacheForRemoveAllCacheSet = new HashSet<>();

    Cache(){
        safeNilObject = new ICacheHelper<Object, Object>() {
            @Override
            public void initiate(Class<Object> naCacheRespondBeanClass) {

            }

            @Override
            public void setCacheFromLocal(Object naCacheRequestBean, Object naCacheRespondBean) {

            }

            @Override
            public void setCacheFromNet(Object naCacheRequestBean, Object naCacheRespondBean, Object naNetRespondBean) {

            }

            @Override
            public Object getCache(Object naCacheRequestBean) {
                return null;
            }

            @Override
            public boolean isHasCache(Object naCacheRequestBean) {
                return false;
            }

            @Override
            public void clearCache(Object naCacheRequestBean) {

            }

            @Override
            public void clearAllCache() {

            }

            @Override
            public void saveCacheToDisk() {

            }

        };


    }



    public ICacheHelper getSafeNilObject(){
        return safeNilObject;
    }

    public void registerIgnoreCacheForRemoveAllCache(Class tClass){
        ignoreCacheForRemoveAllCacheSet.add(tClass);
    }


    /**
     * Returns a copy, so callers iterate a snapshot that later additions to the map do not affect.
     */
    private List<ICacheHelper> getAllCacheHelpers(){
        if(lazyLoadCacheHelper.isEmpty()){
            return new ArrayList<>(0);
        }

        return new ArrayList<>(lazyLoadCacheHelper.values());
    }


    /**
     * A successful lookup is stored, so reflection runs only once per class. A failed lookup is
     * not stored, so each later call with that class repeats the attempt and returns safeNilObject
     * again.
     */
    public ICacheHelper findCacheHelperByCacheRequestBeanClass(Class caCacheRequestBeanClass){

        if(lazyLoadCacheHelper.containsKey(caCacheRequestBeanClass)){
            return lazyLoadCacheHelper.get(caCacheRequestBeanClass);
        }


        try {

            String cacheHelperClassName;
            String cacheRespondBeanClassName;
            Class cacheRespondBeanClass;
            Class cacheHelperClass;

            // The helper and respond bean classes are found by naming convention from the request bean class
            if(caCacheRequestBeanClass.getName().endsWith("NetRequestBean")){
                // For example, com.a.UserNetRequestBean maps to com.a.UserCacheHelper and
                // com.a.UserNetRespondBean.
                cacheHelperClassName = caCacheRequestBeanClass.getName().replace("NetRequestBean","CacheHelper");
                cacheRespondBeanClassName = caCacheRequestBeanClass.getName().replace("NetRequestBean","NetRespondBean");
            }else if(caCacheRequestBeanClass.getName().endsWith("CacheRequestBean")){
                cacheHelperClassName = caCacheRequestBeanClass.getName().replace("CacheRequestBean","CacheHelper");
                cacheRespondBeanClassName = caCacheRequestBeanClass.getName().replace("CacheRequestBean","CacheRespondBean");
            }else{
                throw new Exception("客户端编码错误, 没有按照约定的格式命名 CacheRequestBean");
            }

            try {
                cacheRespondBeanClass = Class.forName(cacheRespondBeanClassName);
            }catch (ClassNotFoundException e){
                throw new Exception("客户端编码错误, 没有按照约定的格式命名 CacheRespondBean");
            }

            try {
                cacheHelperClass = Class.forName(cacheHelperClassName);
            }catch (ClassNotFoundException e){
                throw new Exception("找不到目标 CacheRequestBean 对应的 CacheHelper");
            }

            // The helper class needs an accessible no-arg constructor. initiate receives the
            // respond bean class before the helper is stored or returned, so no caller sees an
            // uninitiated helper.
            ICacheHelper cacheHelper = (ICacheHelper) cacheHelperClass.newInstance();
            cacheHelper.initiate(cacheRespondBeanClass);
            lazyLoadCacheHelper.put(caCacheRequestBeanClass, cacheHelper);

            return cacheHelper;

        }catch (Exception e){
            return safeNilObject;
        }

    }



    /**
     * Only helpers already created are cleared; classes never looked up have nothing in the map.
     */
    public void removeAllCache(){

        for(Map.Entry<Class, ICacheHelper> x : lazyLoadCacheHelper.entrySet()){
            if(!ignoreCacheForRemoveAllCacheSet.contains(x.getKey())){
                x.getValue().clearAllCache();
            }
        }
        
    }


    /**
     * An exception from one helper stops the loop for all the remaining helpers and is only
     * printed.
     */
    public void saveAllCacheToDisk(){

        try {
            List<ICacheHelper> lastAllCacheHelper = getAllCacheHelpers();
            for(ICacheHelper cacheHelper : lastAllCacheHelper){
                cacheHelper.saveCacheToDisk();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * The helper is chosen by the request bean's runtime class, so a null bean throws
     * NullPointerException. The unchecked cast means a wrong type surfaces as a ClassCastException
     * in the caller, and an unresolved helper yields null.
     */
    public <CacheRequestBean,CacheRespondBean> CacheRespondBean getCache(CacheRequestBean caCacheRequestBean){
        ICacheHelper cacheHelper = findCacheHelperByCacheRequestBeanClass(caCacheRequestBean.getClass());
        return (CacheRespondBean) cacheHelper.getCache(caCacheRequestBean);
    }

    /**
     * Goes through setCacheFromLocal, as opposed to setCacheFromNet, which this class never calls.
     */
    public <CacheRequestBean,CacheRespondBean> void setCache(CacheRequestBean caCacheRequestBean , CacheRespondBean aCacheRespondBean){
        ICacheHelper cacheHelper = findCacheHelperByCacheRequestBeanClass(caCacheRequestBean.getClass());
        cacheHelper.setCacheFromLocal(caCacheRequestBean, aCacheRespondBean);
    }

    public <CacheRequestBean> void saveCacheToDisk(CacheRequestBean caCacheRequestBean){
        ICacheHelper cacheHelper = findCacheHelperByCacheRequestBeanClass(caCacheRequestBean.getClass());
        cacheHelper.saveCacheToDisk();
    }

    public <CacheRequestBean> boolean hasCache(CacheRequestBean caCacheRequestBean){
        ICacheHelper cacheHelper = findCacheHelperByCacheRequestBeanClass(caCacheRequestBean.getClass());
        return cacheHelper.isHasCache(caCacheRequestBean);
    }

    /**
     * Clears every entry of the helper for this bean's class, not only the entry matching the
     * bean; removeCacheByConditions passes the bean on for a targeted clear.
     */
    public <CacheRequestBean> void removeThisCache(CacheRequestBean caCacheRequestBean){
        ICacheHelper cacheHelper = findCacheHelperByCacheRequestBeanClass(caCacheRequestBean.getClass());
        cacheHelper.clearAllCache();
    }

    public <CacheRequestBean> void removeCacheByConditions(CacheRequestBean caCacheRequestBean){
        ICacheHelper cacheHelper = findCacheHelperByCacheRequestBeanClass(caCacheRequestBean.getClass());
        cacheHelper.clearCache(caCacheRequestBean);
    }

}
