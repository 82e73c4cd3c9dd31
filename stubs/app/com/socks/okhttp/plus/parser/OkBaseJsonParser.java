/*
 * STAND-IN for OkHttpPlus (see OkBaseParser): the JSON parser base. The result type is read from the subclass's
 * type argument, so parsers are made as anonymous subclasses: new OkJsonParser<X>(){}.
 */
package com.socks.okhttp.plus.parser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class OkBaseJsonParser<T> extends OkBaseParser<T> {

    protected Type mType;

    public OkBaseJsonParser() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("Missing type parameter");
        }
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }
}
