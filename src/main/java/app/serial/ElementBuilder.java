/*
 * Collects descriptor elements in four parallel lists plus a name set. Every successful addElement
 * appends to all four lists at once, so index i refers to the same element in each, which
 * BuiltDescriptor relies on when copying them into arrays. Each element starts with an empty
 * annotation list and an optional flag of false.
 */
package app.serial;

import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.HashSet;

import schema.DescriptorSource;

import text.AppendHelper;

public final class ElementBuilder {

    public final String name;
    public final ArrayList elementNames = new ArrayList();
    public final HashSet elementNameSet = new HashSet();
    public final ArrayList elementSources = new ArrayList();
    public final ArrayList elementAnnotations = new ArrayList();
    public final ArrayList elementOptional = new ArrayList();

    public ElementBuilder(String name) {
        this.name = name;
    }

    // Registers an element; element names must be unique within one builder.
    public static void addElement(ElementBuilder builder, String elementName, DescriptorSource descriptor) {
        // The set's add returns false for a name already present, and the check runs before any
        // list is touched, so a rejected call leaves the builder unchanged.
        if (!builder.elementNameSet.add(elementName)) {
            String message = AppendHelper.builder("Element with name '", elementName, "' is already registered in ").append(builder.name).toString();
            throw new IllegalArgumentException(message.toString());
        }
        builder.elementNames.add(elementName);
        builder.elementSources.add(descriptor);
        builder.elementAnnotations.add(EmptyList.INSTANCE);
        Boolean optional = false;
        builder.elementOptional.add(optional);
    }
}
