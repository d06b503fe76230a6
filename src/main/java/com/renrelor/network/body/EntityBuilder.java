package com.renrelor.network.body;

import com.renrelor.exception.NetworkException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.json.JSONException;

/**
 * 用来build http请求实体的抽象类
 *
 * @param <T>
 */
public abstract class EntityBuilder<T> {

    /**
     * 构建用于http请求的实体
     * @return http实体
     * @throws IOException
     * @throws NetworkException
     * @throws JSONException
     */
    public abstract HttpEntity buildEntity() throws IOException, NetworkException, JSONException;

}
