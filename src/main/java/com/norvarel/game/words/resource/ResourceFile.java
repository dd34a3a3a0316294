package com.norvarel.game.words.resource;

/**
 * The record of an extracted bundled package: a = base path, b = md5, c = zip name.
 */
public class ResourceFile {
    public String a;
    public String b;
    public String c;
}
