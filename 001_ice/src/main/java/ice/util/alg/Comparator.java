package ice.util.alg;

/**
 * 本接口可以实现于比较方法。
 */

public interface Comparator {

    /**
     * 返回一个Hash值。
     */

    int hashCode(Object obj);

    /**
     * 比较两个对象是否相等。
     */
    
    boolean equals(Object left, Object right);
}
