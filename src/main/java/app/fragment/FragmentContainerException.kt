package app.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Thrown when a fragment is added to an unsuitable container; [kind] 1 means the container
 * is not a FragmentContainerView, any other value means the `<fragment>` tag was used.
 */
public class FragmentContainerException(
    fragment: Fragment,
    public val container: ViewGroup?,
    kind: Int
) : FragmentException(
    fragment = fragment,
    message = when (kind) {
        1 -> "Attempting to add fragment $fragment to container $container which is not a " +
            "FragmentContainerView"
        else -> "Attempting to use <fragment> tag to add fragment $fragment to container $container"
    }
)
