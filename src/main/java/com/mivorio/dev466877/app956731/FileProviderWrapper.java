/*
 * Subclasses FileProvider unchanged, adding no behavior of its own.
 */
package com.mivorio.dev466877.app956731;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
