/*
 * Wraps an OrderDetailsModel under data; being open, other responses can extend it.
 */
package com.brareto.sa.Models

open class OrderDetailsResponse(var data: OrderDetailsModel):BaseResponse()
