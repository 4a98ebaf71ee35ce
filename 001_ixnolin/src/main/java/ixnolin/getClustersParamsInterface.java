/*
 * Contract for producing an array of cluster parameters from an ID and an index.
 */
package ixnolin;

public interface getClustersParamsInterface {

     double[] getClustParams(long ID, long index);
}
