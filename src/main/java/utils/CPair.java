package utils;

/**
 * A key and a value that can be changed, e.g. a bolt's rotation and the frames it has left.
 */
public class CPair<K, V> {
    private K key;
    private V value;

    public CPair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
