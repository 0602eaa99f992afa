package com.telrofen.vo.account;

/**
 * The cloud-setting request that records a push in the reader's messages (req_type 6, type 2):
 * the same fields as RequestCloudSettingBean.
 */
public class UpdateMsgPutBean extends RequestCloudSettingBean {
}
