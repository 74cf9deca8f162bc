/*
 * Describes a named field together with its annotations, stored in a map keyed by each
 * annotation's type. Instances come either from create, with no annotations, or from the Builder,
 * which collects annotations and hands an unmodifiable copy to the private constructor. Equality
 * and hashing use both the name and that map.
 */
package descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

  public static final class Builder {

    private final String name;

    /**
     * Stays null until the first annotation is added, so a builder with none produces the shared
     * empty map.
     */
    private Map<Class, Annotation> annotations = null;

    Builder(String name) {
      super();
      this.name = name;
    }

    public FieldDescriptor build() {
      // Copying here keeps later addAnnotation calls on this builder from changing descriptors
      // already built.
      Map<Class, Annotation> props =
          (annotations == null)
              ? Collections.emptyMap()
              : Collections.unmodifiableMap(new HashMap<>(annotations));

      return new FieldDescriptor(name, props);
    }

    /**
     * A second annotation of the same type replaces the first, because the map key is the
     * annotation type.
     */
    public Builder addAnnotation(Annotation annotation) {
      if (annotations == null) {
        annotations = new HashMap<>();
      }
      annotations.put(annotation.annotationType(), annotation);
      return this;
    }
  }

  public static Builder builder(String name) {
    return new Builder(name);
  }

  public static FieldDescriptor create(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  private final Map<Class, Annotation> properties;

  private final String name;

  public String getName() {
    return name;
  }

  public Annotation getAnnotation(Class annClass) {
    return properties.get(annClass);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof FieldDescriptor)) {
      return false;
    }

    FieldDescriptor that = (FieldDescriptor) obj;
    return this.name.equals(that.name) && this.properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    int hash = name.hashCode();
    hash = 31 * hash + properties.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
  }

  private FieldDescriptor(String name, Map<Class, Annotation> properties) {
    this.name = name;
    this.properties = properties;
  }
}
