/*
 * A FileProvider subclass with no code of its own.
 */
package com.seltetro.views.webview;

import androidx.core.content.FileProvider;

public class PictureSelectorProvider extends FileProvider {

}
