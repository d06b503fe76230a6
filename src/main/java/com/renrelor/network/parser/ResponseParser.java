package com.renrelor.network.parser;

import com.renrelor.exception.NetworkException;
import com.renrelor.exception.ParseException;
import com.renrelor.network.ProgressListener;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 用来定义相应的parser，定义业务中如何解析http相应数据，支持gzip方式压缩的数据
 *
 * @param <T> 用于设定相应数据的类型
 */
public interface ResponseParser<T> {

    /**
     * 解析http相应数据
     * 
     * @param entity  http 相应数据实体
     * @param callback  用于解析过程中的进度状态更新
     * @return 业务数据对象
     * @throws IOException
     * @throws ParseException
     * @throws NetworkException
     */
    public T parse(HttpEntity entity, ProgressListener<?> callback) throws IOException, ParseException, NetworkException;

    /**
     * 解析gzip方式压缩的http相应数据
     * @param entity http相应数据实体
     * @param callback 用于解析过程中的进度状态更新
     * @return 业务数据对象
     * @throws IOException
     * @throws ParseException
     * @throws NetworkException
     */
    public T parseGzip(HttpEntity entity, ProgressListener<?> callback)
						throws IOException, ParseException, NetworkException;
    /**
     * Receives the response headers as an array. An implementation with no use for them, such as
     * ResourceParser, leaves this method empty.
     */
    public void onHeaderParsed(Header[] headers);
}
