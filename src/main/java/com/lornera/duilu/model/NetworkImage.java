/*
 * Serializable image record: an original image with its width and height held as strings, plus a
 * thumbnail.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

public class NetworkImage implements DontObfuscateInterface, Serializable {
    
    public String origin;
    
    public String origin_width;
    
    public String origin_height;
    
    public String thumbnail;
}
