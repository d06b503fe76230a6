package com.lornera.duilu.interfaces;

/**
 * 供proguard使用, 所有实现此接口的class都不进行obfuscate
 *
 */
public interface DontObfuscateInterface {

}
