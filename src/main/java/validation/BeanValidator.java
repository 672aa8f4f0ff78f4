/*
 * Validates an object against per-class rules. One ClassValidator is built per class on first use
 * and cached in a static map that all threads share. An object whose class has no rules is
 * accepted without further checks.
 */
package validation;

import errors.GoogleIdException;
import rules.ClassValidator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeanValidator {
    private static final String TAG = "KfsValidator";

    private static final Map<Class<?>, ClassValidator<?>> validatorCache = new ConcurrentHashMap<>();

    private static ClassValidator<?> getValidator(Class<?> cls) throws GoogleIdException {
        if (validatorCache.containsKey(cls)) {
            return validatorCache.get(cls);
        }

        ClassValidator<?> validator = new ClassValidator<>(cls);
        validatorCache.put(cls, validator);
        return validator;
    }

    public static <T> void validate(T bean) throws GoogleIdException {
        // A null bean fails here with a message, before getClass() could throw a
        // NullPointerException.
        if (bean == null) {
            throw new GoogleIdException("validate bean is null");
        }
        // The validator is keyed by the bean's runtime class, so a subclass gets its own
        // validator.
        ClassValidator validator = getValidator(bean.getClass());
        if (!validator.hasRules()) {
            return;
        }
        validator.validate(bean);
    }
}
