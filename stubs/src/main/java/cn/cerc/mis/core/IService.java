package cn.cerc.mis.core;

/**
 * Stand-in for the framework's service marker: a Spring bean whose public methods
 * (IHandle, DataRow) or (IHandle, DataSet) returning DataSet or boolean are reached through a
 * ServiceSign.
 */
public interface IService {
}
