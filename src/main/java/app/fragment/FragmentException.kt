/*
 * Unchecked exception base pairing an error message with its related Fragment.
 */
package app.fragment

import androidx.fragment.app.Fragment

/**
 * Abstract, so only subclasses can be thrown.
 */
public abstract class FragmentException(
    public val fragment: Fragment,
    message: String
) : RuntimeException(message)
