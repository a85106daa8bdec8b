// Stand-in for kotlinx.serialization's SerialDescriptor with the renamed members the bundled copy used.
package kotlinx.serialization.descriptors;

import java.util.List;

import kinds.Kind;

public interface SerialDescriptor {
    String getSerialName();

    Kind getKind();

    int getElementsCount();

    String getElementName(int index);

    int getElementIndex(String name);

    boolean f();

    boolean h();

    List getElementAnnotations(int index);

    SerialDescriptor getElementDescriptor(int index);

    boolean isElementOptional(int index);
}
