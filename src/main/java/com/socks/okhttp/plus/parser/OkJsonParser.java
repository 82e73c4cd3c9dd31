/*
 * Turns a response body into an object of the parser's mType with fastjson, logging the raw text
 * first and returning null if the JSON cannot be parsed.
 */
package com.socks.okhttp.plus.parser;

import cn.torsalio.kindergarten.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;

import okhttp3.Response;

public class OkJsonParser<T> extends OkBaseJsonParser<T> {

	public T parse(String result){
		try {
			LogUtils.d("OkJsonParser========响应参数",result);
			return JSON.parseObject(result, mType);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.d("OkJsonParser========JSONException",e.toString());
            return  null;
		}
	}

	@Override
	public T parse(Response response) {
		String result = null;
		// The status is stored in code first, so it is set even when parsing returns null.
		code = response.code();
		try {
			result = response.body().string();
			LogUtils.d("OkJsonParser========响应参数",result);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			return JSON.parseObject(result, mType);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.d("OkJsonParser========JSONException",e.toString());
            return  null;
		}
	}
}
