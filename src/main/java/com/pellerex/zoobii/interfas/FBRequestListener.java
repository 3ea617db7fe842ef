package com.pellerex.zoobii.interfas;

/**
 * 请求监听(请求类只保存它, 结果经 FBAllListener 回调)
 */
public interface FBRequestListener {
}
