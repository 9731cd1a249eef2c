/*
 * Contract for turning one object of type From into type To.
 */
package com.fenritra.gamingreminder.data.mapper;

public interface IMapper<From, To> {
    To map(From from);
}
