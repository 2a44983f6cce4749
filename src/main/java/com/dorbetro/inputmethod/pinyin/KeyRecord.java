/*
 * Pairs a SoftKey with an integer key id; both fields start as null and zero.
 */
package com.dorbetro.inputmethod.pinyin;

class KeyRecord {
    SoftKey softKey;
    int keyId;
}
