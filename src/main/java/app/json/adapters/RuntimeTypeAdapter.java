package app.json.adapters;

import app.json.Gson;
import app.json.TypeAdapter;
import app.json.reflect.TypeToken;
import app.json.stream.JsonReader;
import app.json.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Wraps the adapter for a declared type. On write it may switch to an adapter for the value's
 * runtime class. Reads always use the declared-type delegate.
 */
final class RuntimeTypeAdapter extends TypeAdapter {
  private final Gson gson;
  private final TypeAdapter delegate;
  private final Type declaredType;

  RuntimeTypeAdapter(Gson gson, TypeAdapter delegate, Type declaredType) {
    this.gson = gson;
    this.delegate = delegate;
    this.declaredType = declaredType;
  }

  /**
   * Returns the runtime class of {@code value} if {@code type} is Object, a type
   * variable or a class. Returns {@code type} otherwise.
   */
  private Type getRuntimeType(Type type, Object value) {
    if (value == null) {
      return type;
    }

    // If the type is Object, a type variable or a class, we use the runtime
    // object's class. Otherwise, we use the standard type.
    if (type == Object.class || type instanceof TypeVariable || type instanceof Class) {
      return value.getClass();
    }

    return type;
  }

  @Override
  public Object read(JsonReader in) throws IOException {
    // A read has no value to inspect yet, so only the declared type's adapter can be used.
    return delegate.read(in);
  }

  @Override
  public void write(JsonWriter out, Object value) throws IOException {
    // Order of preference for choosing type adapters
    // First preference: a type adapter registered for the runtime type
    // Second preference: a type adapter registered for the declared type
    // Third preference: reflective type adapter for the runtime type (if it is a sub class of the declared type)
    // Fourth preference: reflective type adapter for the declared type

    TypeAdapter chosen = delegate;
    Type runtimeType = getRuntimeType(declaredType, value);
    // This is an identity comparison. A null value or a non-class declared type returns
    // declaredType unchanged, so the delegate is used as is.
    if (runtimeType != declaredType) {
      // Gives a reflective adapter when nothing is registered for the runtime class. The branches
      // below tell the cases apart with instanceof.
      TypeAdapter runtimeTypeAdapter = gson.getAdapter(TypeToken.get(runtimeType));
      if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        // The user registered a type adapter for the runtime type, so we will use that
        chosen = runtimeTypeAdapter;
      } else if (!(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        // The user registered a type adapter for Base class, so we prefer it over the
        // reflective type adapter for the runtime type
        chosen = delegate;
      } else {
        // Use the type adapter for runtime type
        chosen = runtimeTypeAdapter;
      }
    }
    chosen.write(out, value);
  }


}
