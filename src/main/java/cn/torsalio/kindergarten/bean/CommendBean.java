/*
 * BaseResponse subclass that adds no fields or methods of its own.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

public class CommendBean extends BaseResponse {
}
