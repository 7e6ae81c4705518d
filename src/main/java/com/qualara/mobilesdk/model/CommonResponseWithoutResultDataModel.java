/*
 * Envelope for replies that carry status and message, with a Void payload.
 */
package com.qualara.mobilesdk.model;

public class CommonResponseWithoutResultDataModel extends BaseResponseModel<Void> {
}
