package com.bravelio.android.convenience;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.bravelio.android.convenience.enums.ToyType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Every filter method clears the parameters first, so the last call decides the filter.
 * getParameters returns the live map.
 */
public class ToyFilter {
    private Map<String, String> _parameters = new HashMap<>();

    public Map<String, String> getParameters() {
        return _parameters;
    }

    /**
     * This filter will accept all toys found that can be connected from.
     */
    public void filterAnything() {
        _parameters.clear();
        _parameters.put("name", "anything");
    }

    /**
     * This filter will only look for {@link Toy}s with the prefix(es) specified.
     *
     * @param prefixBuffer the set of prefixes to filter on.
     */
    public void filterTypes(String[] prefixBuffer) {
        _parameters.clear();
        _parameters.put("name", "prefix");
        // Prefixes are joined with commas; ToyBox splits them again on ",". For example {"SD",
        // "SB"} becomes "SD,SB". An empty array gives "", which matches no prefix.
        _parameters.put("prefixes", TextUtils.join(",", prefixBuffer));
    }

    /**
     * This filter will only look for {@link Toy}s of the specific {@link ToyType} specified.
     *
     * @param types the toy types to filter on.
     */
    public void filterTypes(ToyType... types) {
        _parameters.clear();
        _parameters.put("name", "prefix");

        // Each type contributes its getValue() string as a prefix.
        String prefixes = TextUtils.join(",",
                Iterables.transform(Arrays.asList(types),
                        new Function<ToyType, String>() {
                            @Override
                            public String apply(@NonNull ToyType toyType) {
                                return toyType.getValue();
                            }
                        }
                ));

        _parameters.put("prefixes", prefixes);
    }
}
