/*
 * Subclass of FileProvider that adds no behavior of its own.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util;

import androidx.core.content.FileProvider;

public class BUILD_GenericFileProvider extends FileProvider
{}
