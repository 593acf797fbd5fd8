/** Stand-in for the framework's EmptyEntity: an entity with no fields, for services that take no body. */
package cn.cerc.mis.ado;

public class EmptyEntity extends CustomEntity {
}
