package net.velberio.plusnetworking;

/**
 * Ambiente de execução da API
 */
public enum Ambiente {
    Test,
    Stage,
    Prod
}
