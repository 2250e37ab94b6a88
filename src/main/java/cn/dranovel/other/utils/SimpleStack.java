package cn.dranovel.other.utils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>一个简单的栈的数据结构的工具类</p>
 * @param <T> 存储的数据类型
 */
public class SimpleStack<T> implements Cloneable{
    /** 用来存储数据的LinkedList*/
    private final LinkedList<T> storage;

    /**
     * 浅拷贝当前对象的属性
     */
    public SimpleStack<T> clone()
    {
        // The list constructor gives the clone its own list holding the same element references.
        // Push and pop on one stack do not affect the other.
        return new SimpleStack<T>(storage);
    }

    /**
     * 构造函数,初始化为空栈
     */
    public SimpleStack() {
        storage = new LinkedList<T>();
    }


    /**
     * 构造函数,初始化为给定的容器拷贝
     * @param c 初始数据容器
     */
    public SimpleStack(List<T> c) {
        storage = new LinkedList<T>();
        // Order is kept, so the first element of c becomes the top.
        storage.addAll(c);
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        storage.clear();
    }


    /**
     * 是否为空
     *
     * @return 是否为空
     */
    public boolean empty() {
        return storage.isEmpty();
    }

    /**
     * 返回所有数据的迭代器
     *
     * @return 所有数据的迭代器
     */
    public Iterator<T> iterator() {
        // Iteration runs from top to bottom.
        return storage.iterator();
    }


    /**
     * 出栈(返回并移除最上面的元素)
     *  
     * @return 堆栈的原最上面的元素
     */
    public T pop() {
        // This returns null on an empty stack instead of throwing. A pushed null also comes back
        // as null, so null does not prove emptiness.
        if (empty()) return null;
        return storage.removeFirst();
    }


    /**
     * 进栈(添加到最上面)
     *  
     * @param t 要进栈的元素
     */
    public void push(T t) {
        // The head of the list is the top of the stack.
        storage.addFirst(t);
    }


    /**
     * 栈大小
     *
     * @return 栈大小
     */
    public int size() {
        return storage.size();
    }


    /**
     * 输出字符串
     *
     * @return 栈输出的字符串
     */
    public String toString() {
        return storage.toString();
    }

    /**
     * 返回最上面的元素
     *
     * @return 最上面的元素
     */
    public T top() {
        if (empty()) return null;
        return storage.getFirst();
    }
}
