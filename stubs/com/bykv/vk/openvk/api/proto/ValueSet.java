// Stand-in for the Pangle SDK interface com.bykv.vk.openvk.api.proto.ValueSet: only the members this app calls.
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {

    int intValue(int key);

    <T> T objectValue(int key, Class<T> type);
}
