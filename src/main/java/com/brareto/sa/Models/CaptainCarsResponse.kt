/*
 * Answer envelope whose data holds the CarModel list under cars.
 */
package com.brareto.sa.Models

class CaptainCarsResponse(var data: CaptainCars) : BaseResponse()

data class CaptainCars(var cars: ArrayList<CarModel>)
