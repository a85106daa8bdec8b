/*
 * Raw Comparator that casts both arguments to String and orders them through
 * RemoteLanguage.compareByLengthDesc.
 */
package com.mivovex;

import java.util.Comparator;

public final class RemoteLanguageComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        return RemoteLanguage.compareByLengthDesc((String) left, (String) right);
    }
}
