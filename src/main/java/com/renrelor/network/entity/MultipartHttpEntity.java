/*
 * Builds a multipart/form-data request body from name/value parameters and, optionally, one file
 * stream. The constructors encode the parameter section, the file part header and the closing
 * trailer to bytes up front with one shared boundary; writeTo then emits parameters, file header,
 * file bytes and trailer in that order. getContentLength may read the whole file into memory
 * first, and writeTo then sends that buffer instead of the drained stream.
 */
package com.renrelor.network.entity;

import com.renrelor.exception.NetworkException;
import com.renrelor.network.MultipartUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;

public class MultipartHttpEntity extends AbstractHttpEntity {
	/**
	 * Holds the whole file once getContentLength has read it; null until then, and writeTo uses it
	 * in place of fileStream when it is non-empty.
	 */
	private byte[] bufferedContent;

	private byte[] fileHeaderBytes;
	private byte[] paramsBytes;
	private byte[] trailerBytes;
	private InputStream fileStream;

	/**
	 * One random boundary per entity, set before the constructor body runs, so the parameters,
	 * file header, trailer and Content-Type header all carry the same value.
	 */
	private String boundary = UUID.randomUUID().toString();

	public MultipartHttpEntity(List<? extends NameValuePair> params, String charset) throws NetworkException {
		if (params != null) {
			try {

				String paramString;
				try {
					paramString = MultipartUtils.buildParams(params, boundary);
				} catch (IllegalArgumentException e) {
					throw new NetworkException(-65534, e);
				}

				try {
					paramsBytes = paramString.getBytes(charset);
				} catch (UnsupportedEncodingException e) {
					throw new NetworkException(-65534, e);
				}
				trailerBytes = MultipartUtils.trailer(boundary).getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		// When params is null the block above is skipped, so the trailer is built here; writeTo
		// and getContentLength rely on trailerBytes being set.
		if (trailerBytes == null) {
			try {
				trailerBytes = MultipartUtils.trailer(boundary).getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				throw new NetworkException(-65534, e);
			}
		}

		setContentType(MultipartUtils.contentType(boundary));
	}

	public MultipartHttpEntity(List<? extends NameValuePair> params, InputStream fileStream, String paramName,
			String fileName, String charset) throws NetworkException {
		this.fileStream = fileStream;
		if (params != null) {

			String paramString;
			try {
				paramString = MultipartUtils.buildParams(params, boundary);
			} catch (IllegalArgumentException e) {
				throw new NetworkException(-65534, e);
			}

			try {
				paramsBytes = paramString.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				throw new NetworkException(-65534, e);
			}

		}

		try {
			// The file part header is built even when params is null, so the file can be the only
			// part of the body.
			fileHeaderBytes = MultipartUtils.fileHeader(boundary, paramName, fileName).getBytes(charset);
			trailerBytes = MultipartUtils.trailer(boundary).getBytes(charset);
	
		}
		catch (UnsupportedEncodingException e) {
			throw new NetworkException(-65534, e);
		}

		setContentType(MultipartUtils.contentType(boundary));
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public long getContentLength() {
		long length = 0;
		try {
			if (fileStream != null) {
				// The file stream is read fully into bufferedContent on the first call, so the file
				// size is exact. Example: 200 parameter bytes, 80 header bytes, 40 trailer bytes and
				// 1000 file bytes gives 1320. An IOException here leaves 0.
				if (bufferedContent == null) {
					bufferedContent = readFully(fileStream);
				}
				length = (paramsBytes == null ? 0 : paramsBytes.length) + fileHeaderBytes.length + trailerBytes.length
						+ (bufferedContent == null ? 0 : bufferedContent.length) + fileStream.available();
			} else {
				length = (paramsBytes == null ? 0 : paramsBytes.length) + trailerBytes.length;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}

	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] tmp = new byte[1024 * 4];
		int l;
		while ((l = in.read(tmp)) != -1) {
			out.write(tmp, 0, l);
		}
		return out.toByteArray();
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {

		return null;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (paramsBytes != null) {
			outstream.write(paramsBytes);
		}

		if (fileHeaderBytes != null && fileHeaderBytes.length > 0) {
			outstream.write(fileHeaderBytes);
		}
		if (fileStream != null) {
			// After getContentLength the stream has been drained into bufferedContent, so the
			// buffer is written; otherwise the file is copied straight from the stream in 4 KB
			// chunks.
			if (bufferedContent != null && bufferedContent.length > 0) {
				outstream.write(bufferedContent);
			}
			else {
				byte[] tmp = new byte[1024 * 4];
				int l;
				while ((l = fileStream.read(tmp)) != -1) {
					outstream.write(tmp, 0, l);
				}
			}
		}
		// The trailer closes the body in both the parameter-only and the file case.
		outstream.write(trailerBytes);
		outstream.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

}
