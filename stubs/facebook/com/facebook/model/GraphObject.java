/*
 * Stand-in for the Facebook Android SDK 3.x GraphObject, not the real SDK: a map of properties
 * behind a typed interface. A getter getFooBar() reads, and a setter setFooBar(v) writes, the
 * property "foo_bar".
 */
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds each graph object as a dynamic proxy over its own insertion-ordered map: setProperty and
 * asMap reach that map directly, equality and hash code go by identity, and any other method name
 * becomes a property key.
 */
public interface GraphObject {

    public void setProperty(String propertyName, Object propertyValue);

    public Map<String, Object> asMap();

    public static final class Factory {

        public static GraphObject create() {
            return create(GraphObject.class);
        }

        public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
            final Map<String, Object> map = new LinkedHashMap<String, Object>();
            Object proxy = Proxy.newProxyInstance(graphObjectClass.getClassLoader(), new Class<?>[] {graphObjectClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String name = method.getName();
                            if (name.equals("setProperty")) {
                                map.put((String) args[0], args[1]);
                                return null;
                            } else if (name.equals("asMap")) {
                                return map;
                            } else if (name.equals("equals")) {
                                return proxy == args[0];
                            } else if (name.equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            } else if (name.equals("toString")) {
                                return map.toString();
                            }
                            String key = name.substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
                            if (name.startsWith("set")) {
                                map.put(key, args[0]);
                                return null;
                            }
                            return map.get(key);
                        }
                    });
            return graphObjectClass.cast(proxy);
        }
    }
}
