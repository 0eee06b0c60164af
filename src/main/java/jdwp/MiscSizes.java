/*
 * Gives byte widths of values and identifiers as encoded here. LocationSize sums tag, reference
 * id, method id and index to 1 + 4 + 8 + 8 = 21 bytes, and TaggedObjectIDSize is 4 + 1 = 5.
 */
package jdwp;

public interface MiscSizes {
    int ByteSize                = 1;
    int BooleanSize             = 1;
    int ShortSize               = 2;
    int IntSize                 = 4;
    int LongSize                = 8;
    int TypeTagSize             = 1;
    int LocationIndexSize       = 8;
    int FieldIDSize             = 8;
    int MethodIDSize            = 8;
    int ObjectIDSize            = 4;
    int TaggedObjectIDSize      = ObjectIDSize + 1;
    int ReferenceIDSize         = 4;
    int FrameIDSize             = 8;
    int ThreadIDSize            = 4;
    int LocationSize            = TypeTagSize + ReferenceIDSize + MethodIDSize + LocationIndexSize;
    int Threads_FrameWidth      = 6;
}
