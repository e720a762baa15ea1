/*
 * Subclasses FileProvider unchanged, adding no behavior of its own.
 */
package org.torlerel.pakistan;

import android.support.v4.content.FileProvider;

public class GenericFileProvider
        extends FileProvider
{
}
