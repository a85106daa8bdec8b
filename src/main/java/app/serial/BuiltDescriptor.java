/*
 * Turns the per-element lists gathered by an ElementBuilder into a fixed serial descriptor. The
 * constructor copies names, element descriptor sources, annotations and optional flags into
 * parallel arrays where position i is element i. It also derives a name set and a name-to-position
 * map from the names. Accessors index the arrays directly, and getElementIndex uses the map.
 * equals and toString walk positions 0 to elementCount - 1, so elementCount must match the
 * builder's list sizes. The hash code is produced once, on first request, through a lazy provider.
 */
package app.serial;

import collections.CollectionOps;
import kotlin.collections.CollectionsKt;
import collections.IndexedItem;
import collections.MapOps;
import kotlin.collections.MapsKt;

import app.core.ProviderLambda;

import iteration.IndexedIterable;
import iteration.IndexedIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kinds.Kind;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlin.Pair;
import lang.LazyValue;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Intrinsics;

import serialutil.DescriptorArrays;
import serialutil.NameCache;

public final class BuiltDescriptor implements SerialDescriptor, NameCache {

    public final String serialName;
    public final Kind kind;
    public final int elementCount;
    public final HashSet elementNameSet;
    public final String[] elementNames;
    public final SerialDescriptor[] elementDescriptors;
    public final List[] elementAnnotations;
    public final boolean[] elementOptional;
    public final Map elementIndices;
    public final SerialDescriptor[] typeParameterDescriptors;
    public final LazyValue hashCodeLazy;

    public BuiltDescriptor(String serialName, Kind kind, int elementCount, List typeParameters, ElementBuilder elementBuilder) {
        this.serialName = serialName;
        this.kind = kind;
        this.elementCount = elementCount;
        ArrayList names = elementBuilder.elementNames;
        Intrinsics.checkNotNullParameter(names, "<this>");
        // Sized through mapCapacity from the list size, so the set fills without rehashing; 12 is
        // only the fallback for an iterable with no known size. ElementBuilder already rejects
        // duplicate names, so the set holds every name once.
        HashSet nameSet = new HashSet(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(names, 12)));
        CollectionsKt.toCollection(names, nameSet);
        this.elementNameSet = nameSet;
        this.elementNames = (String[]) names.toArray(new String[0]);
        this.elementDescriptors = DescriptorArrays.toArray(elementBuilder.elementSources);
        this.elementAnnotations = (List[]) elementBuilder.elementAnnotations.toArray(new List[0]);
        ArrayList optionalFlags = elementBuilder.elementOptional;
        Intrinsics.checkNotNullParameter(optionalFlags, "<this>");
        // Unboxes the builder's Boolean flags into a primitive array; position and slot advance
        // together, so flags[i] belongs to element i.
        boolean[] flags = new boolean[optionalFlags.size()];
        int size = optionalFlags.size();
        int position = 0;
        int slot = 0;
        while (position < size) {
            Object flag = optionalFlags.get(position);
            position++;
            flags[slot] = ((Boolean) flag).booleanValue();
            slot++;
        }
        this.elementOptional = flags;
        String[] nameArray = this.elementNames;
        Intrinsics.checkNotNullParameter(nameArray, "<this>");
        // Pairs each name with its array position, e.g. names ["id", "title"] become ("id", 0) and
        // ("title", 1), which form the lookup map used by getElementIndex.
        IndexedIterable indexedNames = new IndexedIterable(1, new androidx.activity.c_2(1, nameArray));
        ArrayList pairs = new ArrayList(CollectionsKt.collectionSizeOrDefault(indexedNames, 10));
        Iterator iterator = indexedNames.iterator();
        while (true) {
            IndexedIterator cursor = (IndexedIterator) iterator;
            // The loop ends only when the names are exhausted; the remaining fields are assigned
            // here, after the map is built and before the constructor returns.
            if (!cursor.source.hasNext()) {
                this.elementIndices = MapOps.toMap(pairs);
                this.typeParameterDescriptors = DescriptorArrays.toArray(typeParameters);
                // The lazy value runs its provider only on the first hashCode call, and the
                // provider is handed this descriptor.
                this.hashCodeLazy = new LazyValue(new ProviderLambda(2, this));
                return;
            }
            IndexedItem item = (IndexedItem) cursor.next();
            pairs.add(new Pair(item.value, item.index));
        }
    }

    @Override
    public final int getElementIndex(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        Integer index = (Integer) this.elementIndices.get(name);
        // A name not among the elements gives -3 instead of an exception, so callers must check
        // for it before using the result as an array index.
        return index != null ? index.intValue() : -3;
    }

    @Override
    public final String getSerialName() {
        return this.serialName;
    }

    @Override
    public final Kind getKind() {
        return this.kind;
    }

    @Override
    public final int getElementsCount() {
        return this.elementCount;
    }

    @Override
    public final String getElementName(int i) {
        return this.elementNames[i];
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only another BuiltDescriptor can be equal. Beyond the serial name, type parameters and
        // count, each element is compared only by its descriptor's serial name and kind, so
        // element names, optional flags and annotations do not affect equality.
        if (obj instanceof BuiltDescriptor) {
            SerialDescriptor other = (SerialDescriptor) obj;
            if (this.serialName.equals(other.getSerialName())) {
                BuiltDescriptor otherBuilt = (BuiltDescriptor) obj;
                if (Arrays.equals(this.typeParameterDescriptors, otherBuilt.typeParameterDescriptors) && other.getElementsCount() == this.elementCount) {
                    int count = this.elementCount;
                    for (int index = 0; index < count; index++) {
                        SerialDescriptor[] descriptors = this.elementDescriptors;
                        if (!Intrinsics.areEqual(descriptors[index].getSerialName(), other.getElementDescriptor(index).getSerialName())
                                || !Intrinsics.areEqual(descriptors[index].getKind(), other.getElementDescriptor(index).getKind())) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns false for every instance, as h below does.
     */
    @Override
    public final boolean f() {
        return false;
    }

    @Override
    public final Set getElementNames() {
        return this.elementNameSet;
    }

    @Override
    public final boolean h() {
        return false;
    }

    /**
     * Unboxes the cached value; the first call triggers the provider set up in the constructor.
     */
    @Override
    public final int hashCode() {
        return ((Number) this.hashCodeLazy.getValue()).intValue();
    }

    @Override
    public final List getElementAnnotations(int i) {
        return this.elementAnnotations[i];
    }

    @Override
    public final SerialDescriptor getElementDescriptor(int i) {
        return this.elementDescriptors[i];
    }

    @Override
    public final boolean isElementOptional(int i) {
        return this.elementOptional[i];
    }

    @Override
    public final String toString() {
        // Renders each position from 0 to elementCount - 1 through SwitchLambda case 0, joined by
        // ", " between serialName plus "(" and ")", e.g. a descriptor named User with one element
        // id whose descriptor is named Int gives "User(id: Int)".
        return CollectionOps.join(RangesKt.until(0, this.elementCount), ", ", this.serialName.concat("("), ")", new SwitchLambda(0, this), 24);
    }
}
