// Stand-in for AndroidVideoCache's cache file naming (com.danikula.videocache, not on Maven
// Central).
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
