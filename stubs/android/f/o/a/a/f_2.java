// Stand-in for DragFlowLayout's (heaven7, not served by Maven Central) IDraggable under a renamed name (f.o.a.a.f_2).
package f.o.a.a;

public interface f_2 {
    boolean isDraggable();
}
