/*
 * Key-value store with typed reads and writes. Reads are keyed by String or by KeyCode; writes
 * take only String keys. getDB returns another IIkkDataBase chosen by name, and getAll exposes
 * every stored entry as a map.
 */
package com.pelberen.inter.managers;

import com.pelberen.constants.KeyCode;
import com.pelberen.inter.IIkkCommon;

import java.util.Map;

public interface IIkkDataBase extends IIkkCommon {
    Map<String, ?> getAll();
    IIkkDataBase getDB(String name);
    String read(String key);

    /**
     * The overload is picked by the static type of dft, so read(key, null) is ambiguous and will
     * not compile without a cast such as (Integer) null.
     */
    Integer read(String key, Integer dft);
    Float read(String key, Float dft);
    Long read(String key, Long dft);
    Boolean read(String key, Boolean dft);
    String read(String key, String dft);

    /**
     * KeyCode reads mirror the String-keyed set of types.
     */
    String read(KeyCode key);
    Integer read(KeyCode key, Integer dft);
    String read(KeyCode key, String dft);
    Float read(KeyCode key, Float dft);
    Long read(KeyCode key, Long dft);
    Boolean read(KeyCode key, Boolean dft);

    void write(String key, String value);
    void write(String key, Integer value);
    void write(String key, Float value);
    void write(String key, Long value);
    void write(String key, Boolean value);
    void writeList(String[] keys, String[] values);
    void clear();
}
