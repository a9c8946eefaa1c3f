package com.brareto.sa.Models.base_order_trip

import com.brareto.sa.Models.BaseResponse
import com.brareto.sa.Models.OrderDetailsModel

/**
 * Answer of each step of an order: the order as it stands after the step.
 */
class BaseOrderModel(var data: OrderDetailsModel) : BaseResponse()
