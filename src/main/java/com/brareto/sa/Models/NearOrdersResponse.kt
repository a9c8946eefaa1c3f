/*
 * Carries a NearOrdersModel under the JSON key data, next to BaseResponse's fields.
 */
package com.brareto.sa.Models

data class NearOrdersResponse(var data: NearOrdersModel):BaseResponse()
