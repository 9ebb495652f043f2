/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.obtavex.filemanager.utils

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
