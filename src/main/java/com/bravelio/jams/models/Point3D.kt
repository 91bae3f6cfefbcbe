package com.bravelio.jams.models

/** A point in the cartesian HSV color space **/
class Point3D {
    var x: Double = 0.0
    var y: Double = 0.0
    var z: Double = 0.0
}
