package BrateVia;

/** Something that traces: TraceWriter is its kind that writes trace records. */
public interface Tracer {
}
