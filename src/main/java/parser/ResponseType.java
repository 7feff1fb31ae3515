package parser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Carries the full generic type of a response for JSON decoding.
 * Use as an anonymous subclass: {@code new ResponseType<BaseServerResponse<User>>() {}};
 * the empty braces keep the type argument readable at runtime.
 */
public abstract class ResponseType<T> {

    private final Type type;

    protected ResponseType() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("ResponseType must be created with a type argument: new ResponseType<X>() {}");
        }
        this.type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    /**
     * The type argument T of the anonymous subclass.
     */
    public Type getType() {
        return type;
    }
}
