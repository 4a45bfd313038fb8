/*
 * Rectangle whose edges can be set all at once or shrunk in place by intersecting.
 */
package unnamed

public class MutableRect(public var left:Float,public var top:Float,public var right:Float,public var bottom:Float){
    /**
     * Keeps the larger left and top and the smaller right and bottom, so (0,0,10,10) with
     * (5,5,20,20) becomes (5,5,10,10), and boxes that do not overlap leave isEmpty true.
     */
    public fun intersect(l:Float,t:Float,r:Float,b:Float){
        left= Math.max(l,left)
        top= Math.max(t,top)
        right= Math.min(r,right)
        bottom= Math.min(b,bottom)
    }
    public val isEmpty:Boolean get()=left>=right||top>=bottom
    public fun set(l:Float,t:Float,r:Float,b:Float){left=l;top=t;right=r;bottom=b}
    override fun toString():String="MutableRect(${dk3.a(left, 1)}, ${dk3.a(top, 1)}, ${dk3.a(right, 1)}, ${dk3.a(bottom, 1)})"
}
