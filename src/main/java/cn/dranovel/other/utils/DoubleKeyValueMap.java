/*
 * Two-level map: an outer ConcurrentHashMap keyed by K1 holds an inner ConcurrentHashMap keyed by
 * K2 per first key, created on the first put for that key.
 */
package cn.dranovel.other.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description： Double Key Value Map.
 */
public class DoubleKeyValueMap<K1,K2,V> {
	public DoubleKeyValueMap() {
		k1_k2V_map = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();
	}
	
	/**
	 * Lookups with a null k1 throw NullPointerException from ConcurrentHashMap, while put silently
	 * ignores any null argument.
	 */
	private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> k1_k2V_map;
	
	public void clear(){
		if(k1_k2V_map.size() > 0){
			for(ConcurrentHashMap<K2,V> k2_v_map : k1_k2V_map.values()){
				k2_v_map.clear();
			}
			k1_k2V_map.clear();
		}
	}
	
	public boolean containsKey(K1 k1,K2 k2){
		if(k1_k2V_map.containsKey(k1)){
			return k1_k2V_map.get(k1).containsKey(k2);
		}
		return false;
	}
	
	/**
	 * Returns the live inner map, so changes made through it show up in this structure.
	 */
	public ConcurrentHashMap<K2, V> get(K1 k1) {
		return k1_k2V_map.get(k1);
	}
	
	public Collection<V> getAllValues(K1 k1){
		ConcurrentHashMap<K2,V> k2_v_map = k1_k2V_map.get(k1);
		return k2_v_map == null ? null : k2_v_map.values();
	}
	
	public void put(K1 k1,K2 k2,V v){
		// ConcurrentHashMap rejects null keys and values, so such entries are dropped rather than
		// stored.
		if(k1 == null || k2 == null || v == null)
			return;

		if(k1_k2V_map.containsKey(k1)){
			ConcurrentHashMap<K2,V> k2_v_map = k1_k2V_map.get(k1);
			if(k2_v_map != null){
				k2_v_map.put(k2, v);
			}else{
				k2_v_map = new ConcurrentHashMap<K2,V>();
				k2_v_map.put(k2, v);
				k1_k2V_map.put(k1, k2_v_map);
			}
		}else{
			ConcurrentHashMap<K2,V> k2_v_map = new ConcurrentHashMap<K2, V>();
			k2_v_map.put(k2, v);
			k1_k2V_map.put(k1, k2_v_map);
		}
	}
	
	public void remove(K1 k1) {
		k1_k2V_map.remove(k1);
	}
	
	/**
	 * An inner map left empty stays in place, so containsKey(k1) still returns true afterwards.
	 */
	public void remove(K1 k1,K2 k2) {
		ConcurrentHashMap<K2, V> k2_v_map = k1_k2V_map.get(k1);
		if(k2_v_map != null){
			k2_v_map.remove(k2);
		}
	}
	
	/**
	 * Counts leaf values, not first keys: {a:{x,y}, b:{z}} gives 3.
	 */
	public int size(){
		int size = k1_k2V_map.size();
		if(size == 0)
			return 0;
		else{
			int iSize = 0;
			for(ConcurrentHashMap<K2,V> k2_v_map : k1_k2V_map.values()){
				iSize += k2_v_map.size();
			}
			return iSize;
		}
	}
	
	public V get(K1 k1,K2 k2){
		ConcurrentHashMap<K2,V> k2_v_map = k1_k2V_map.get(k1);
		return k2_v_map == null ? null : k2_v_map.get(k2);
	}
	
	public boolean containsKey(K1 k1){
		return k1_k2V_map.containsKey(k1);
	}
	
	/**
	 * Copies into a new ArrayList, so the result is a snapshot; keySet() never returns null, so an
	 * empty map yields an empty list.
	 */
	public Collection<V> getAllValues(){
		Set<K1> k1s = k1_k2V_map.keySet();
		Collection<V> alValue = null;
		if(k1s != null){
			alValue = new ArrayList<V>();
			for(K1 k1 : k1s){
    			Collection<V> value_vec = k1_k2V_map.get(k1).values();
    			if(value_vec != null){
    				alValue.addAll(value_vec);
				}
			}
		}
		return alValue;	
	}
	
	/**
	 * Live key view of the outer map.
	 */
	public Set<K1> getFirstKeys(){
		return k1_k2V_map.keySet();
	}
}
