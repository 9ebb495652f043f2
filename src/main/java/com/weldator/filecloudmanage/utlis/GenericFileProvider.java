/*
 * Subclass of the androidx FileProvider that adds no code and inherits all its behavior.
 */
package com.weldator.filecloudmanage.utlis;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
