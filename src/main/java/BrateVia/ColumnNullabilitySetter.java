/*
 * Declares a setter that receives per-row null flags for a column index and batch.
 */
package BrateVia;

public interface ColumnNullabilitySetter extends Setter {
	public abstract void setNullableFlags(int index, int batch, boolean[] nullFlags);
}
