/*
 * Subclasses FileProvider with no changes, giving a provider class in this package.
 */
package com.torbevia.data;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
