// Stand-in for the Matisse media picker: the Glide image engine. The stand-in picker lists its
// items as text, so no image is loaded through it.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
