package com.bravelio.android.convenience;

/**
 * NATIVE_TOY is fully owned by native code. DISCOVER and CLASSIC differ only in paired state and
 * give Java limited rights.
 */
enum ObjectType
{
    /**
     * Internal state, never used - only for software usage
     *
     * NODE TYPE (NativeToy) - This is used in JNI code and in C (full ownership)
     */
    NATIVE_TOY,
    /**
     * This is an unpaired node (discover) in JNI code, followed by Java (limited rights)
     */
    DISCOVER,
    /**
     * This is a paired node (classic) in JNI code, followed by Java (limited rights)
     */
    CLASSIC
}
